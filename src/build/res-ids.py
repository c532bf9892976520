#!/usr/bin/env python3
"""Writes the resource-id classes of package `unnamed` (and com.briterel.aa.R2) from the code that uses them.

The first commit refers to the app's resources through classes such as unnamed.LayoutIds or unnamed.IdRes instead of R.
Each of them gets, for every member that a compiled file uses, a constant that refers to aapt's R:
`LayoutIds.SPLASH_ACTIVITY` -> `R.layout.splash_activity` (upper-case names are the lower-case resource),
`Styleable.ClearEditText_icon` -> `R.styleable.ClearEditText_icon`. Files excluded in pom.xml are not scanned.
Run from the project root after a change in what the code uses: python3 src/build/res-ids.py
"""
import os, re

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
src = "src/main/java"
excluded = set(re.findall(r"<exclude>([^<]+)</exclude>", open("pom.xml").read()))
used = {k: set() for k in KINDS}
r2 = {}
for root, _, names in os.walk(src):
    for name in names:
        path = os.path.join(root, name)
        rel = os.path.relpath(path, src)
        if not name.endswith(".java") or rel in excluded or rel.startswith("unnamed/") and name[:-5] in KINDS:
            continue
        text = re.sub(r"//[^\n]*|/\*.*?\*/", "", open(path, encoding="utf-8").read(), flags=re.S)
        for cls, member in re.findall(r"(?<![\w.])(%s)\.(\w+)" % "|".join(KINDS), text):
            used[cls].add(member)
        for kind, member in re.findall(r"(?<![\w.])R2\.(\w+)\.(\w+)", text):
            r2.setdefault(kind, set()).add(member)

def res_name(member):
    return member.lower() if re.fullmatch(r"[A-Z0-9_]+", member) else member

for cls, members in used.items():
    path = os.path.join(src, "unnamed", cls + ".java")
    if not members:
        if os.path.exists(path):
            os.remove(path)
        continue
    kind = KINDS[cls]
    lines = ["package unnamed;", "", "import com.briterel.aa.R;", "",
             "/** The app's %s resources under the names the code uses (written by src/build/res-ids.py). */" % kind,
             "public final class %s {" % cls]
    for m in sorted(members):
        typ = "int[]" if kind == "styleable" and "_" not in m else "int"
        lines.append("    public static final %s %s = R.%s.%s;" % (typ, m, kind, res_name(m)))
    lines += ["", "    private %s() {" % cls, "    }", "}", ""]
    open(path, "w").write("\n".join(lines))

path = os.path.join(src, "com/briterel/aa/R2.java")
if r2:
    lines = ["package com.briterel.aa;", "",
             "/** ButterKnife's copy of R, with the members the bindings use (written by src/build/res-ids.py). */",
             "public final class R2 {"]
    for kind in sorted(r2):
        lines.append("    public static final class %s {" % kind)
        for m in sorted(r2[kind]):
            lines.append("        public static final int %s = R.%s.%s;" % (m, kind, m))
        lines.append("    }")
    lines += ["}", ""]
    open(path, "w").write("\n".join(lines))
elif os.path.exists(path):
    os.remove(path)
