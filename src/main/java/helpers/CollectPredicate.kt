package helpers

fun interface CollectPredicate {
  suspend fun test(value: Any?): Boolean
}
