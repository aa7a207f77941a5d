#!/usr/bin/env python3
"""Grow tools/excluded.txt until the main sources compile: run `mvn compile`, add every file that the
compilers report an error in (with its first error as the reason), repeat.  Lines already in the list stay.
usage: tools/fixpoint.py [--reset]   (--reset first empties the list of its per-file lines)"""
import re, subprocess, sys, os
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
lst = os.path.join(root, 'tools', 'excluded.txt')
err = re.compile(r'^\[ERROR\] (?:file://)?' + re.escape(root) + r'/target/stage/([^:\s]+\.(?:kt|java)):\[?(\d+)[,:](\d+)\]? (.*)')
def read():
    if not os.path.exists(lst): return [], {}
    lines = open(lst).read().splitlines()
    return lines, {l.split('\t')[0]: l for l in lines if l.strip() and not l.startswith('#')}
if '--reset' in sys.argv:
    lines, _ = read()
    open(lst, 'w').write(''.join(l + '\n' for l in lines if l.startswith('#') or l.endswith('/') or '/\t' in l))
for it in range(60):
    r = subprocess.run(['mvn', '-B', '-o', 'compile'], cwd=root, capture_output=True, text=True)
    if r.returncode == 0:
        print(f'iteration {it}: compiles'); break
    lines, have = read()
    new = {}
    for line in r.stdout.splitlines():
        m = err.match(line)
        if m and m.group(1) not in have and m.group(1) not in new:
            new[m.group(1)] = m.group(4).strip()[:160]
    if not new:
        print(r.stdout[-4000:]); sys.exit('compile fails with no file to exclude')
    with open(lst, 'a') as f:
        for p in sorted(new): f.write(f'{p}\t{new[p]}\n')
    print(f'iteration {it}: {len(new)} more files left out', flush=True)
