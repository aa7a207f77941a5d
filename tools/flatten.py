#!/usr/bin/env python3
"""Compute a flattened, highest-version-wins AAR/JAR dependency list with Maven itself.
usage: flatten.py seeds.txt out.xml [scope]
seeds.txt: lines 'group:artifact:version' (type looked up from the POM packaging)."""
import tempfile, re, subprocess, sys, os, xml.etree.ElementTree as ET
M2 = os.path.expanduser('~/.m2/repository')
NS = '{http://maven.apache.org/POM/4.0.0}'
def vkey(v):
    out = []
    for p in re.split(r'[.\-]', v):
        if p.isdigit(): out.append((1, int(p), ''))
        else:
            q = {'alpha':-4,'beta':-3,'rc':-2,'milestone':-3}.get(re.sub(r'\d+','',p.lower()),-1)
            out.append((0, q, p))
    return out
def vmax(a, b): return a if b is None or vkey(a) >= vkey(b) else b
def pom_path(g, a, v): return f"{M2}/{g.replace('.','/')}/{a}/{v}/{a}-{v}.pom"
def pom(g, a, v):
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        subprocess.run(['mvn','-q','org.apache.maven.plugins:maven-dependency-plugin:3.8.1:get',
                        f'-Dartifact={g}:{a}:{v}:pom','-Dtransitive=false'], stdout=subprocess.DEVNULL)
    if not os.path.exists(p): raise FileNotFoundError(p)
    return ET.parse(p).getroot()
def exists(g, a, v):
    try: pom(g, a, v); return True
    except FileNotFoundError: return False
def packaging(g, a, v):
    r = pom(g, a, v); e = r.find(NS+'packaging')
    return e.text.strip() if e is not None else 'jar'
def is_kmp_root(g, a, v):
    r = pom(g, a, v)
    for d in r.findall(f'{NS}dependencies/{NS}dependency'):
        if d.findtext(NS+'groupId') == g and d.findtext(NS+'artifactId') in (a+'-android', a+'-jvm'):
            return True
    return False
def write_pom(path, seeds, mgmt):
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>{t}</type></dependency>\n'
                   for (g,a,t,v) in seeds)
    mg = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>{t}</type></dependency>\n'
                 for (g,a,t),v in sorted(mgmt.items()))
    open(path,'w').write(f'''<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
<groupId>flatten</groupId><artifactId>flatten</artifactId><version>1</version>
<dependencyManagement><dependencies>{mg}</dependencies></dependencyManagement>
<dependencies>{deps}</dependencies></project>''')
COORD = re.compile(r'([\w.\-]+):([\w.\-]+):(jar|aar|pom|bundle|test-jar):(\[?[\w.\-]+(?:,[\w.\-]+)?\]?)')
def main():
    seeds_file, out = sys.argv[1], sys.argv[2]
    seeds_all = []; drops = set()
    global pins
    for line in open(seeds_file):
        line = line.split('#')[0].strip()
        if not line: continue
        kind = 'main'
        if line.split()[0] in ('test', 'drop'): kind, line = line.split()
        if kind == 'drop': drops.add(tuple(line.split(':'))); continue
        if line.split()[0] == 'pin': pins.append(tuple(line.split()[1].split(':'))); continue
        g, a, v = line.split(':')
        seeds_all.append((kind, (g, a, 'aar' if packaging(g,a,v) == 'aar' else 'jar', v)))
    main_best = None
    for phase in ('main', 'all'):
        seeds = [x for k, x in seeds_all if phase == 'all' or k == 'main']
        best = resolve(seeds)
        if phase == 'main': main_best = best
    emit(out, best, main_best, drops)
pins = []
def resolve(seeds):
    mgmt = {('org.jetbrains.kotlin','kotlin-stdlib','jar'): os.environ.get('KOTLIN_VERSION','2.1.21')}
    for (g,a,v) in pins:
        for t in ('jar','aar'): mgmt[(g,a,t)] = v
    work = tempfile.mkdtemp(prefix='flatten-')
    for it in range(80):
        write_pom(f'{work}/pom.xml', seeds, mgmt)
        r = subprocess.run(['mvn','-B','-f',f'{work}/pom.xml','org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree',
                            '-Dverbose=true',f'-DoutputFile={work}/tree.txt'], capture_output=True, text=True)
        if r.returncode != 0:
            m = re.search(r'Could not resolve version conflict among \[(.*?)\] ->', r.stdout)
            if not m:
                print(r.stdout[-3000:]); sys.exit(1)
            best = {}; types = {}
            for part in m.group(1).split(', '):
                last = part.split(' -> ')[-1]
                g, a, t, v = last.split(':')
                v = v.strip('[]').split(',')[-1]
                best[(g,a)] = vmax(v, best.get((g,a))); types.setdefault((g,a), set()).add(t)
            for (g,a), v in best.items():
                for t in types[(g,a)] | {'jar','aar'}:
                    mgmt[(g,a,t)] = v
            print(f'iter {it}: conflict {best}', file=sys.stderr)
            continue
        tree = open(f'{work}/tree.txt').read()
        best = {}; types = {}
        for line in tree.splitlines()[1:]:
            for (g,a,t,v) in COORD.findall(line):
                best[(g,a)] = vmax(v, best.get((g,a))); types.setdefault((g,a), set()).add(t)
            for w in re.findall(r'omitted for conflict with ([\w.\-]+)', line):
                pass
            m = COORD.search(line)
            if m:
                for w in re.findall(r'(?:omitted for conflict with|version managed from) \[?([\w.\-]+)', line):
                    best[(m.group(1),m.group(2))] = vmax(w, best.get((m.group(1),m.group(2))))
        # Gradle publishes dependency constraints (e.g. 'keep all lifecycle-* aligned') as the POM's
        # <dependencyManagement>; apply them like Gradle does: only to modules already in the graph.
        for _ in range(5):
            for (g,a), v in list(best.items()):
                try: r = pom(g,a,v)
                except Exception: continue
                for d in r.findall(f'{NS}dependencyManagement/{NS}dependencies/{NS}dependency'):
                    g2, a2, v2 = d.findtext(NS+'groupId'), d.findtext(NS+'artifactId'), (d.findtext(NS+'version') or '')
                    if d.findtext(NS+'scope') == 'import' or '$' in v2 or (g2,a2) not in best: continue
                    v2 = v2.strip('[]').split(',')[-1]
                    if v2 and vmax(v2, best[(g2,a2)]) == v2 != best[(g2,a2)] and exists(g2,a2,v2):
                        best[(g2,a2)] = v2
                    elif v2 and v2 != best[(g2,a2)] and vmax(v2, best[(g2,a2)]) == v2:
                        print(f'  constraint {g2}:{a2}:{v2} (from {g}:{a}:{v}) not on the mirror, keeping {best[(g2,a2)]}', file=sys.stderr)
        changed = False
        for (g,a), v in best.items():
            for t in types[(g,a)] | {'jar','aar'}:
                if mgmt.get((g,a,t)) != v:
                    mgmt[(g,a,t)] = v; changed = True
        print(f'iter {it}: ok, {len(best)} artifacts, changed={changed}', file=sys.stderr)
        if not changed: break
    return best
def emit(out, best, main_best, drops):
    res = []
    for (g,a), v in sorted(best.items()):
        pk = packaging(g,a,v)
        if pk == 'pom': continue
        if is_kmp_root(g,a,v) or (g,a) in drops: continue
        if (g,a) in main_best and main_best[(g,a)] != v:
            print(f'  note: test deps raise {g}:{a} {main_best[(g,a)]} -> {v}', file=sys.stderr)
        res.append((g,a,'aar' if pk=='aar' else 'jar',v, None if (g,a) in main_best else 'test'))
    with open(out,'w') as f:
        for (g,a,t,v,scope) in res:
            sc = f'<scope>{scope}</scope>' if scope else ''
            tt = '<type>aar</type>' if t=='aar' else ''
            f.write(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{tt}{sc}<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n')
    print(f'{len(res)} deps ({sum(1 for r in res if r[2]=="aar")} aar) -> {out}', file=sys.stderr)
main()
