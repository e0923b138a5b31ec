%% Stand-in for RabbitMQ's delayed-message exchange plugin (exchange type `x-delayed-message`), which
%% Debian's RabbitMQ lacks; 003_core's dead-letter retry declares such an exchange. A message with the
%% header `x-delay` (milliseconds) is held that long (in memory) and then routed as the exchange's
%% `x-delayed-type` argument says; without it, at once. Built and enabled by start.sh.
-module(stf_delayed_exchange).
-behaviour(rabbit_exchange_type).

-include("rabbit.hrl").
-include("rabbit_framing.hrl").

-export([description/0, serialise_events/0, route/2, validate/1, validate_binding/2, create/2,
         delete/3, policy_changed/2, add_binding/3, remove_bindings/3, assert_args_equivalence/2,
         info/1, info/2]).

-rabbit_boot_step({?MODULE,
                   [{description, "exchange type x-delayed-message"},
                    {mfa, {rabbit_registry, register, [exchange, <<"x-delayed-message">>, ?MODULE]}},
                    {requires, rabbit_registry},
                    {enables, kernel_ready}]}).

description() -> [{description, <<"Delays messages by their x-delay header">>}].
serialise_events() -> false.

route(X, Delivery = #delivery{message = #basic_message{content = Content}}) ->
    #content{properties = #'P_basic'{headers = Headers}} =
        rabbit_binary_parser:ensure_content_decoded(Content),
    case rabbit_basic:header(<<"x-delay">>, Headers) of
        {_, _, Delay} when is_integer(Delay), Delay > 0 ->
            Later = Delivery#delivery{mandatory = false, confirm = false, flow = noflow},
            spawn(fun() ->
                          timer:sleep(Delay),
                          Queues = rabbit_amqqueue:lookup(route_now(X, Later)),
                          rabbit_queue_type:deliver(Queues, Later, stateless)
                  end),
            [];
        _ ->
            route_now(X, Delivery)
    end.

%% Routes as an exchange of the type in `x-delayed-type` would.
route_now(X = #exchange{arguments = Args}, Delivery) ->
    {longstr, Type} = rabbit_misc:table_lookup(Args, <<"x-delayed-type">>),
    {ok, Module} = rabbit_registry:lookup_module(exchange, binary_to_existing_atom(Type)),
    Module:route(X, Delivery).

validate(_X) -> ok.
validate_binding(_X, _B) -> ok.
create(_Tx, _X) -> ok.
delete(_Tx, _X, _Bs) -> ok.
policy_changed(_X1, _X2) -> ok.
add_binding(_Tx, _X, _B) -> ok.
remove_bindings(_Tx, _X, _Bs) -> ok.
assert_args_equivalence(X, Args) -> rabbit_exchange:assert_args_equivalence(X, Args).
info(_X) -> [].
info(_X, _Items) -> [].
