#!/usr/bin/env bash
# Starts the services the app talks to that are not Java stand-ins: Debian's mosquitto as the MQTT broker
# on 127.0.0.1:1883 (left running in the background).
(exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null || mosquitto -d
