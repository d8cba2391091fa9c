// Stand-in for the Flutter WebRTC plugin's any-thread result and sink: no registry serves them.
package com.cloudwebrtc.webrtc.utils

import tasks.ResultCallback

class AnyThreadResult(val result: ResultCallback) {
    companion object {
        @JvmStatic fun a(anyThreadResult: AnyThreadResult?, value: Any?) = anyThreadResult!!.result.success(value)
    }
}
class AnyThreadSink(val sink: ResultCallback) {
    companion object {
        @JvmStatic fun b(anyThreadSink: AnyThreadSink?, event: Any?) = anyThreadSink!!.sink.success(event)
    }
}
