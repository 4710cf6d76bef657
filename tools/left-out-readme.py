#!/usr/bin/env python3
# Writes the README's left-out section (between its LEFT-OUT markers) from tools/left-out.txt: a line's
# '# reason' comment, else the imports the file still waits for, else its first compile error
# (target/left-out-reasons.json, written by tools/fixpoint.py). Run after a build, from the repo's root.
import json, re, os, collections
rec = json.load(open('target/left-out-reasons.json')) if os.path.exists('target/left-out-reasons.json') else {}
comments = {}
left = []
for l in open('tools/left-out.txt'):
    p = l.split('#', 1)
    if p[0].strip():
        left.append(p[0].strip())
        if len(p) > 1 and p[1].strip():
            comments[p[0].strip()] = p[1].strip()
src = 'src/main/java/'
inbuild = set()
for root in ('target/build-src', 'target/room-src'):
    for dp, _, fs in os.walk(root):
        for f in fs:
            inbuild.add(os.path.relpath(os.path.join(dp, f), root))
def classes_of(rel):
    return rel.rsplit('.', 1)[0].replace('/', '.')
allfiles = {}
for dp, _, fs in os.walk(src):
    for f in fs:
        rel = os.path.relpath(os.path.join(dp, f), src)
        allfiles[rel.rsplit('.', 1)[0].replace('/', '.')] = rel
out = []
for l in left:
    if l in comments:
        out.append('- `%s`: %s' % (l, comments[l])); continue
    text = open(src + l, encoding='utf-8', errors='replace').read()
    why = []
    miss, outb = [], []
    for imp in re.findall(r'^import\s+(com\.cyrazo\.[\w.]+)', text, re.M):
        if imp.endswith('.R') or '.R.' in imp: continue
        parts = imp.split('.')
        found = None
        for k in range(len(parts), 2, -1):
            if '.'.join(parts[:k]) in allfiles:
                found = allfiles['.'.join(parts[:k])]; break
        if found is None:
            miss.append(imp)
        elif found not in inbuild and found != l:
            outb.append(imp)
    if miss: why.append('imports what the tree lacks: ' + ', '.join(sorted(set(miss))[:4]) + (' ...' if len(set(miss)) > 4 else ''))
    if outb: why.append('uses classes not yet in the build: ' + ', '.join(sorted(set(i.split('.')[-1] for i in outb))[:4]) + (' ...' if len(set(outb)) > 4 else ''))
    if not why and l in rec:
        m = rec[l]
        why.append('does not compile: ' + m[:140])
    if not why: why.append('depends on files left out')
    out.append('- `%s`: %s' % (l, '; '.join(why)))
readme = open('README.md').read()
i, j = readme.index('<!--LEFT-OUT-->'), readme.index('<!--END LEFT-OUT-->')
open('README.md', 'w').write(readme[:i] + '<!--LEFT-OUT-->\n' + '\n'.join(out) + '\n' + readme[j:])
