/*
 * Wraps one CaptureResultSource, which carries an optional processing request.
 */
package capture

import captureresult.CaptureResultSource

class CaptureResultHolder(val callback: CaptureResultSource)
