#!/bin/bash
# Run by the pom: puts the classes of the AARs in target/dependency into target/classes, packages
# their resources with the app's into target/young.ap_ for Robolectric, and compiles their R classes.
set -e
cd target
rm -rf aar-x gen && mkdir -p classes gen aar-x
res=() packages=()
for aar in dependency/*.aar; do
    dir=aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    if [ -d "$dir/res" ]; then
        # Debian's aapt is v1: it rejects <id name=.../> and does not know android:lStar.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
        res+=(-S "$dir/res")
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J gen -F young.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm gen/com/elvofen/young/R.java
javac -nowarn -encoding UTF-8 -d classes $(find gen -name R.java)
