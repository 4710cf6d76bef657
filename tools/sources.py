#!/usr/bin/env python3
"""Lays out the sources of the build: every file of src/main/java and stubs/ except those that
tools/left-out.txt names (a path under src/main/java, or a folder ending in /), hard-linked into OUT;
the database package but its Hilt modules (what Room's kapt reads; it does not see the AARs' classes) goes to ROOM_OUT.
Usage: sources.py OUT ROOM_OUT"""
import os, shutil, sys

out, room = sys.argv[1], sys.argv[2]
ROOM = 'com/cyrazo/database/'
HILT_MODULES = ('com/cyrazo/database/di/DatabaseModule.kt', 'com/cyrazo/database/di/DaosModule.kt')
left = set()
for line in open('tools/left-out.txt'):
    line = line.split('#', 1)[0].strip()
    if line:
        left.add(line)

def left_out(rel):
    return rel in left or any(l.endswith('/') and rel.startswith(l) for l in left)

shutil.rmtree(out, ignore_errors=True)
shutil.rmtree(room, ignore_errors=True)
count = 0
for root in ('src/main/java', 'stubs'):
    for dp, _, fs in os.walk(root):
        for f in fs:
            if not f.endswith(('.java', '.kt')):
                continue
            rel = os.path.relpath(os.path.join(dp, f), root)
            if root == 'src/main/java' and left_out(rel):
                continue
            in_room = rel.startswith(ROOM) and rel not in HILT_MODULES
            dst = os.path.join(room if in_room else out, rel)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            os.link(os.path.join(dp, f), dst)
            count += 1
print('sources: %d files in the build' % count)
