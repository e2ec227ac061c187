// Stand-in for the iFlytek speech SDK's SpeechError: the error a synthesis ends with (null on success).
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
