#!/usr/bin/env bash
# Starts Debian's RabbitMQ server as a plain process (no service manager), with its own node name
# and data/log folders under /tmp, and waits until it answers. Used by .ci/run and the README.
# The broker gets the stand-in plugin stf_delayed_exchange.erl (exchange type x-delayed-message),
# compiled here against the broker's own headers into a plugins folder of its own.
set -eu
export RABBITMQ_NODENAME=stf@localhost
export RABBITMQ_MNESIA_BASE=/tmp/stf-rabbitmq/mnesia
export RABBITMQ_LOG_BASE=/tmp/stf-rabbitmq/log
RABBIT=$(ls -d /usr/lib/rabbitmq/lib/rabbitmq_server-* | tail -1)
PLUGIN=/tmp/stf-rabbitmq/plugins/stf_delayed_exchange-1.0.0/ebin
export RABBITMQ_PLUGINS_DIR="$RABBIT/plugins:/tmp/stf-rabbitmq/plugins"
export RABBITMQ_ENABLED_PLUGINS_FILE=/tmp/stf-rabbitmq/enabled_plugins
mkdir -p "$RABBITMQ_MNESIA_BASE" "$RABBITMQ_LOG_BASE" "$PLUGIN"
erlc -I "$RABBIT"/plugins/rabbit_common-*/include -pa "$RABBIT"/plugins/rabbit_common-*/ebin -o "$PLUGIN" \
    "$(dirname "$0")/stf_delayed_exchange.erl"
echo '{application, stf_delayed_exchange, [{description, "x-delayed-message stand-in"}, {vsn, "1.0.0"},
  {modules, [stf_delayed_exchange]}, {applications, [kernel, stdlib, rabbit_common, rabbit]}]}.' \
    >"$PLUGIN/stf_delayed_exchange.app"
# Debian's wrapper runs the server as the rabbitmq user, which must own its folders.
if id rabbitmq >/dev/null 2>&1; then chown -R rabbitmq:rabbitmq /tmp/stf-rabbitmq; fi
if rabbitmqctl -n "$RABBITMQ_NODENAME" status >/dev/null 2>&1; then
    rabbitmq-plugins -n "$RABBITMQ_NODENAME" enable stf_delayed_exchange >/dev/null
else
    rabbitmq-plugins --offline enable stf_delayed_exchange >/dev/null
    rabbitmq-server -detached
fi
rabbitmqctl -n "$RABBITMQ_NODENAME" wait --timeout 120 "$RABBITMQ_MNESIA_BASE/$RABBITMQ_NODENAME.pid" >/dev/null
