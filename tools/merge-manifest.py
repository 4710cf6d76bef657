#!/usr/bin/env python3
# The manifest merger's part that the app needs at run time: the <application> components and
# meta-data of every AAR's manifest (and its permissions) join src/main/AndroidManifest.xml, as
# Android's build merges them; ${applicationId} becomes the app's package. A component the app
# declares itself wins; a component declared by several libraries gets the union of its meta-data.
# Usage: merge-manifest.py APP_MANIFEST OUT AAR_MANIFEST...
import sys
import xml.etree.ElementTree as ET
A = '{http://schemas.android.com/apk/res/android}name'
ET.register_namespace('android', 'http://schemas.android.com/apk/res/android')
ET.register_namespace('tools', 'http://schemas.android.com/tools')
app_manifest, out, libs = sys.argv[1], sys.argv[2], sys.argv[3:]
root = ET.parse(app_manifest).getroot()
package = root.get('package')
application = root.find('application')
named = {(e.tag, e.get(A)): e for e in list(root) + list(application)}
for lib in libs:
    text = open(lib, encoding='utf-8').read().replace('${applicationId}', package)
    lib_root = ET.fromstring(text)
    parts = [(root, e) for e in lib_root if e.tag in ('uses-permission', 'permission')]
    lib_app = lib_root.find('application')
    if lib_app is not None:
        parts += [(application, e) for e in lib_app]
    for parent, element in parts:
        key = (element.tag, element.get(A))
        if key in named:
            mine = named[key]
            if mine is not element:
                have = {m.get(A) for m in mine.findall('meta-data')}
                mine.extend(m for m in element.findall('meta-data') if m.get(A) not in have)
            continue
        named[key] = element
        parent.append(element)
ET.ElementTree(root).write(out, encoding='utf-8', xml_declaration=True)
