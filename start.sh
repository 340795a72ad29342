#!/bin/sh
# Starts the stand-in game (stubs/) with the mod, after the build. The game dir is $GAMEDIR, else run/.
cd "$(dirname "$0")" || exit 1
cp="target/classes:$(cat target/classpath.txt)"
agent=$(echo "$cp" | tr ':' '\n' | grep cursedpartners-standin)
exec java -Dlog4j2.loggerContextFactory=org.apache.logging.log4j.simple.SimpleLoggerContextFactory -Dgamedir="${GAMEDIR:-run}" -javaagent:"$agent"=cursedpartners.mixins.json -cp "$cp" standin.Game
