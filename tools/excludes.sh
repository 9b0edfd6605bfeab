#!/bin/bash
# Computes the set of source files that compile on their own (no implicit
# sourcepath), dropping files with errors until the rest compiles, and writes
# the others into the <excludes> list of pom.xml. Only ever shrinks the list:
# a file that is not excluded now stays in the build.
set -e
cd "$(dirname "$0")/.."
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
  comm -23 "$work/cand" "$work/bad" > "$work/cand2"; mv "$work/cand2" "$work/cand"
done
find src/main/java -name '*.java' | sort | comm -23 - "$work/cand" | sed 's#^src/main/java/##' > "$work/ex"
echo "compiles: $(grep -c '^src/main/java' "$work/cand") of $(find src/main/java -name '*.java' | wc -l); stubs: $(grep -c '^stubs' "$work/cand")" >&2
grep -c . "$work/ex" | sed 's/^/excluded: /' >&2
python3 - "$work/ex" <<'PY'
import sys,re
ex=[l.strip() for l in open(sys.argv[1]) if l.strip()]
p=open('pom.xml').read()
block='\n'.join('            <exclude>%s</exclude>'%e for e in ex)
p=re.sub(r'(<!-- EXCLUDED:[^>]*-->)(.*?)(\n\s*</excludes>)', lambda m: m.group(1)+('\n'+block if block else '')+m.group(3), p, flags=re.S)
open('pom.xml','w').write(p)
PY
rm -rf "$work"
