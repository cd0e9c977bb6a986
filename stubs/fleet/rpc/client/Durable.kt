// Stand-in for the host editor's RPC client: calls are local, so there is no connection to retry.
package fleet.rpc.client

suspend fun <T> durable(body: suspend () -> T): T = body()
