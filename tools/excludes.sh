#!/bin/bash
# Computes the set of source files that compile on their own (no implicit
# sourcepath), dropping files with errors until the rest compiles, and writes
# the others into the <excludes> list of pom.xml. As the missing classes are
# written, the list shrinks.
# With --dry it writes nothing and prints, for each file that does not compile,
# its first-round errors (restrict with a path prefix: --dry stubs/org/...).
set -e
cd "$(dirname "$0")/.."
DRY=""; PREFIX=""
if [ "${1:-}" = "--dry" ]; then DRY=1; PREFIX="${2:-}"; fi
CP=$(mvn -q dependency:build-classpath -Dmdep.outputFile=/dev/stdout)
work=$(mktemp -d)
{ find src/main/java stubs -name '*.java' 2>/dev/null; } | sort > "$work/cand"
round=0
while :; do
  round=$((round+1))
  rm -rf "$work/out"; mkdir -p "$work/out"
  if javac -d "$work/out" -cp "$CP" -sourcepath '' -implicit:none -nowarn \
       -Xmaxerrs 1000000 -encoding UTF-8 -proc:none @"$work/cand" > "$work/err" 2>&1; then
    break
  fi
  grep -oE "^(src/main/java|stubs)/[^:]+\.java:[0-9]+: error" "$work/err" | sed -E "s/:[0-9]+: error//" | sort -u > "$work/bad"
  if [ ! -s "$work/bad" ]; then cat "$work/err" | tail -20; echo "javac failed without file errors" >&2; exit 1; fi
  echo "round $round: $(wc -l < "$work/bad") files with errors" >&2
  if [ -n "$DRY" ] && [ $round = 1 ]; then grep -A2 -E "^${PREFIX}[^:]*\.java:[0-9]+: error" "$work/err" > "$work/first" || true; fi
  comm -23 "$work/cand" "$work/bad" > "$work/cand2"; mv "$work/cand2" "$work/cand"
done
# tests: those that compile against what is in the build
find src/test/java -name '*.java' 2>/dev/null | sort > "$work/tcand"
while [ -s "$work/tcand" ]; do
  rm -rf "$work/tout"; mkdir -p "$work/tout"
  if javac -d "$work/tout" -cp "$work/out:$CP" -sourcepath '' -implicit:none -nowarn \
       -Xmaxerrs 1000000 -encoding UTF-8 -proc:none @"$work/tcand" > "$work/terr" 2>&1; then
    break
  fi
  grep -oE "^src/test/java/[^:]+\.java:[0-9]+: error" "$work/terr" | sed -E "s/:[0-9]+: error//" | sort -u > "$work/tbad"
  if [ ! -s "$work/tbad" ]; then tail -20 "$work/terr"; echo "javac failed on tests without file errors" >&2; exit 1; fi
  comm -23 "$work/tcand" "$work/tbad" > "$work/tcand2"; mv "$work/tcand2" "$work/tcand"
done
find src/test/java -name '*.java' 2>/dev/null | sort | comm -23 - "$work/tcand" | sed 's#^src/test/java/##' > "$work/tex"
echo "tests compiling: $(grep -c . "$work/tcand"); test files left out: $(grep -c . "$work/tex")" >&2
{ find src/main/java stubs -name '*.java' 2>/dev/null; } | sort | comm -23 - "$work/cand" > "$work/exfull"
sed -E 's#^(src/main/java|stubs)/##' "$work/exfull" | sort -u > "$work/ex"
echo "compiles: $(grep -c '^src/main/java' "$work/cand") of $(find src/main/java -name '*.java' | wc -l); stubs: $(grep -c '^stubs' "$work/cand")" >&2
grep -c . "$work/ex" | sed 's/^/excluded: /' >&2
if [ -n "$DRY" ]; then
  grep -E "^${PREFIX}" "$work/exfull" | sed 's/^/not compiling: /'
  sed 's#^#test not compiling: src/test/java/#' "$work/tex"
  [ -f "$work/first" ] && cat "$work/first"
  rm -rf "$work"; exit 0
fi
python3 - "$work/ex" "$work/tex" <<'PY'
import sys,re
p=open('pom.xml').read()
for f,tag in ((sys.argv[1],'excludes'),(sys.argv[2],'testExcludes')):
    ex=[l.strip() for l in open(f) if l.strip()]
    block='\n'.join('            <exclude>%s</exclude>'%e for e in ex)
    p=re.sub(r'(<%s>\s*<!-- [^>]*-->)(.*?)(\n\s*</%s>)'%(tag,tag), lambda m: m.group(1)+('\n'+block if block else '')+m.group(3), p, flags=re.S)
open('pom.xml','w').write(p)
PY
rm -rf "$work"
