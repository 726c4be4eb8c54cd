package util

object TextConcatenator {

    /**
     * Joins the parts in order with no separator; a null part adds nothing.
     */
    fun concat(vararg parts: String?): String {
        val builder = StringBuilder()
        for (part in parts) {
            if (part != null) {
                builder.append(part)
            }
        }
        return builder.toString()
    }
}
