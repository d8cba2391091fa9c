// Stand-in for the Flutter WebRTC plugin's any-thread result and sink: no registry serves them.
package com.cloudwebrtc.webrtc.utils

import tasks.ResultCallback

class AnyThreadResult(val result: ResultCallback) {
    companion object {
        @JvmStatic fun a(r: AnyThreadResult?, value: Any?) = r!!.result.success(value)
    }
}
class AnyThreadSink(val sink: ResultCallback) {
    companion object {
        @JvmStatic fun b(s: AnyThreadSink?, event: Any?) = s!!.sink.success(event)
    }
}
