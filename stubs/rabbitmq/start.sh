#!/usr/bin/env bash
# Starts Debian's RabbitMQ server as a plain process (no service manager), with its own node name
# and data/log folders under /tmp, and waits until it answers. Used by .ci/run and the README.
set -eu
export RABBITMQ_NODENAME=stf@localhost
export RABBITMQ_MNESIA_BASE=/tmp/stf-rabbitmq/mnesia
export RABBITMQ_LOG_BASE=/tmp/stf-rabbitmq/log
mkdir -p "$RABBITMQ_MNESIA_BASE" "$RABBITMQ_LOG_BASE"
# Debian's wrapper runs the server as the rabbitmq user, which must own its folders.
if id rabbitmq >/dev/null 2>&1; then chown -R rabbitmq:rabbitmq /tmp/stf-rabbitmq; fi
if ! rabbitmqctl -n "$RABBITMQ_NODENAME" status >/dev/null 2>&1; then
    rabbitmq-server -detached
fi
rabbitmqctl -n "$RABBITMQ_NODENAME" wait --timeout 120 "$RABBITMQ_MNESIA_BASE/$RABBITMQ_NODENAME.pid" >/dev/null
