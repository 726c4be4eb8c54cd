/*
 * Holds an optional listener for agree and refuse outcomes.
 */
package app.splash.protocol

class ProtocolController {
    var listener: ProtocolListener? = null

    interface ProtocolListener {
        fun onAgree()

        fun onRefuse()
    }
}
