#!/usr/bin/env python3
# Compiles (mvn -o compile) and appends every source file with errors to tools/left-out.txt, until the
# build passes; the first error of each file is kept in target/left-out-reasons.json for the README.
# To retry the list: drop its lines that carry no '# reason' comment, then run this.
# Usage: python3 tools/fixpoint.py [REPO]
import re, subprocess, sys, os, json
REPO = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
os.chdir(REPO)
REASONS = os.path.join(REPO, 'target', 'left-out-reasons.json')
reasons = json.load(open(REASONS)) if os.path.exists(REASONS) else {}
pat = re.compile(r'^\[ERROR\] (?:file://)?\S*/target/(?:build-src|room-src)/([^:]+\.(?:kt|java))[:\[]\S*\s+(.*)$')
for it in range(40):
    r = subprocess.run(['mvn', '-B', '-o', 'compile'], capture_output=True, text=True)
    out = r.stdout + r.stderr
    open(os.path.join(REPO, 'target', 'fixpoint.log'), 'w').write(out)
    bad = {}
    lines = out.splitlines()
    for i, ln in enumerate(lines):
        m = pat.match(ln)
        if m:
            f, msg = m.group(1), m.group(2)
            if not msg.strip() and i + 1 < len(lines):
                msg = lines[i + 1]
            for k in (1, 2):
                if i + k < len(lines) and 'symbol:' in lines[i + k]:
                    msg += ' ' + lines[i + k].replace('[ERROR]', '').strip()
            bad.setdefault(f, msg.strip())
    # javac format: "[ERROR] /path/File.java:[12,5] msg"
    if r.returncode == 0:
        print('BUILD OK after', it); break
    if not bad:
        print('failed without file errors'); print(out[-3000:]); break
    for f, msg in bad.items():
        reasons.setdefault(f, msg)
    with open('tools/left-out.txt', 'a') as fh:
        for f in sorted(bad):
            fh.write(f + '\n')
    json.dump(reasons, open(REASONS, 'w'), indent=0)
    print('iteration', it, 'left out', len(bad), flush=True)
