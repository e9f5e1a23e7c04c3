/*
 * Binds a MainViewModel to sendMessage as a two-argument function value that takes the message
 * text and an optional OkHttp multipart part.
 */
package com.daltalix.nativeapp

import com.daltalix.nativeapp.ui.MainViewModel
import kotlin.jvm.internal.FunctionReferenceImpl
import okhttp3.MultipartBody

internal class SendMessageReference(receiver: Any) :
    FunctionReferenceImpl(2, receiver, MainViewModel::class.java, "sendMessage", "sendMessage(Ljava/lang/String;Lokhttp3/MultipartBody\$Part;)V", 0),
    Function2<String, MultipartBody.Part?, Any?> {
    /**
     * A null attachmentPart is forwarded unchanged.
     */
    override fun invoke(messageBody: String, attachmentPart: MultipartBody.Part?) {
        (this.receiver as MainViewModel).sendMessage(messageBody, attachmentPart)
    }
}
