#!/usr/bin/env python3
"""git merge driver for tools/excluded.txt: a line (keyed by its path) is taken off where either side took
it off, and added where either side added it; where one side rewrote its reason, that reason stays.  Set up with
  git config merge.excluded.driver 'python3 tools/merge-excluded.py %O %A %B'
usage: merge-excluded.py <base> <ours, rewritten in place> <theirs>"""
import sys
def read(p):
    lines = open(p).read().splitlines()
    head = [l for l in lines if l.startswith('#') or not l.strip()]
    return head, {l.split('\t')[0]: l for l in lines if l.strip() and not l.startswith('#')}
_, base = read(sys.argv[1]); head, ours = read(sys.argv[2]); _, theirs = read(sys.argv[3])
keep = {}
for k in set(ours) | set(theirs):
    if (k in base) and not (k in ours and k in theirs): continue  # taken off by one side
    o, t = ours.get(k), theirs.get(k)
    keep[k] = t if (o is None or (o == base.get(k) and t is not None)) else o  # a changed reason wins
open(sys.argv[2], 'w').write(''.join(l + '\n' for l in head if l.startswith('#')) + ''.join(keep[k] + '\n' for k in sorted(keep)))
