/*
 * Links a capture result to its processing request, which may be null.
 */
package captureresult

import processing.ProcessingRequest

class CaptureResultSource(val request: ProcessingRequest?)
