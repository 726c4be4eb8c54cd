package app.core.ui

import java.security.SecureRandom

/**
 * The characters a request nonce is drawn from, and the random source that draws them.
 */
object NonceChars {

    val chars: CharArray = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray()

    val random = SecureRandom()
}
