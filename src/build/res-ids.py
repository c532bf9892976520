#!/usr/bin/env python3
"""Writes the resource-id classes of package `unnamed` (and com.briterel.aa.R2) from the code that uses them.

The first commit refers to the app's resources through classes such as unnamed.LayoutIds or unnamed.IdRes instead of R.
Each of them gets, for every member that a compiled file uses, a constant that refers to aapt's R:
`LayoutIds.SPLASH_ACTIVITY` -> `R.layout.splash_activity` (upper-case names are the lower-case resource),
`LayoutIds.tabItem` -> `R.layout.tab_item` (layouts and drawables are files, whose names aapt takes in lower case only),
`Styleable.ClearEditText_icon` -> `R.styleable.ClearEditText_icon`. A member whose resource aapt has not made is
left out, so javac names the file that uses it. android-res.sh runs this after aapt:
    python3 res-ids.py <project dir> <R.java made by aapt>
"""
import os, re, sys

KINDS = {  # class -> R type
    "LayoutIds": "layout", "Layouts": "layout", "TabLayouts": "layout",
    "IdRes": "id", "ViewIds": "id", "TabViewIds": "id",
    "StringRes": "string", "StringIds": "string", "ButtonRes": "string",
    "DrawableRes": "drawable", "DrawableIds": "drawable", "BgRes": "drawable", "IconRes": "drawable",
    "BackgroundRes": "drawable",
    "ColorRes": "color", "ColorIds": "color", "TabColors": "color",
    "StyleRes": "style",
    "ThemeDimens": "dimen", "TabDimens": "dimen",
    "ThemeAttrs": "attr", "AttrRes": "attr",
    "Styleable": "styleable", "StyleableRes": "styleable",
}
base, r_java = sys.argv[1], sys.argv[2]
src = os.path.join(base, "src/main/java")
made = {}  # R type -> names aapt made
for kind, body in re.findall(r"public static final class (\w+) \{(.*?)\n    \}", open(r_java).read(), re.S):
    made[kind] = set(re.findall(r"public static final int(?:\[\])? (\w+)", body))
used = {k: set() for k in KINDS}
r2 = {}
for root, _, names in os.walk(src):
    for name in names:
        path = os.path.join(root, name)
        rel = os.path.relpath(path, src)
        if not name.endswith(".java") or rel.startswith("unnamed/") and name[:-5] in KINDS:
            continue
        # Comments go; string and char literals are skipped whole, so "image/*" or "http://" starts none.
        text = re.sub(r"//[^\n]*|/\*.*?\*/|\"(?:\\.|[^\"\\\n])*\"|'(?:\\.|[^'\\\n])+'",
                      lambda m: m.group(0) if m.group(0)[0] in "\"'" else "", open(path, encoding="utf-8").read(), flags=re.S)
        for cls, member in re.findall(r"(?<![\w.])(%s)\.(\w+)" % "|".join(KINDS), text):
            used[cls].add(member)
        for kind, member in re.findall(r"(?<![\w.])R2\.(\w+)\.(\w+)", text):
            r2.setdefault(kind, set()).add(member)

FILE_KINDS = {"layout", "drawable"}  # one file each: aapt takes lower-case file names only


def res_name(member, kind):
    if re.fullmatch(r"[A-Z0-9_]+", member):
        return member.lower()
    if kind in FILE_KINDS:  # tabItem -> tab_item
        return re.sub(r"(?<=[a-z0-9])([A-Z])", r"_\1", member).lower()
    return member

def write(path, text):
    if not os.path.exists(path) or open(path).read() != text:
        open(path, "w").write(text)

for cls, members in used.items():
    path = os.path.join(src, "unnamed", cls + ".java")
    kind = KINDS[cls]
    if not members:
        if os.path.exists(path):
            os.remove(path)
        continue
    members = sorted(m for m in members if res_name(m, kind) in made.get(kind, ()))
    lines = ["package unnamed;", "", "import com.briterel.aa.R;", "",
             "/** The app's %s resources under the names the code uses (written by src/build/res-ids.py). */" % kind,
             "public final class %s {" % cls]
    for m in members:
        typ = "int[]" if kind == "styleable" and "_" not in m else "int"
        lines.append("    public static final %s %s = R.%s.%s;" % (typ, m, kind, res_name(m, kind)))
    lines += ["", "    private %s() {" % cls, "    }", "}", ""]
    write(path, "\n".join(lines))

path = os.path.join(src, "com/briterel/aa/R2.java")
r2 = {k: sorted(m for m in v if m in made.get(k, ())) for k, v in r2.items()}
r2 = {k: v for k, v in r2.items() if v}
if r2:
    lines = ["package com.briterel.aa;", "",
             "/** ButterKnife's copy of R, with the members the bindings use (written by src/build/res-ids.py). */",
             "public final class R2 {"]
    for kind in sorted(r2):
        lines.append("    public static final class %s {" % kind)
        for m in r2[kind]:
            lines.append("        public static final int %s = R.%s.%s;" % (m, kind, m))
        lines.append("    }")
    lines += ["}", ""]
    write(path, "\n".join(lines))
elif os.path.exists(path):
    os.remove(path)
