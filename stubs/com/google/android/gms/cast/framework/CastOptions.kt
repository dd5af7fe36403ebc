// Stand-in for the Google Cast framework's options (not the real SDK): keeps the receiver
// application id.
package com.google.android.gms.cast.framework

class CastOptions private constructor(val receiverApplicationId: String?) {
    class Builder {
        private var receiverApplicationId: String? = null

        fun setReceiverApplicationId(receiverApplicationId: String): Builder {
            this.receiverApplicationId = receiverApplicationId
            return this
        }

        fun build(): CastOptions = CastOptions(receiverApplicationId)
    }
}
