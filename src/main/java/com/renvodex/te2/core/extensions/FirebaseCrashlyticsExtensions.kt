package com.renvodex.te2.core.extensions

import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Records [throwable] under [tag], unless it is an expected one: a cancelled coroutine or a
 * network failure, which are part of normal use and not worth a crash report.
 */
fun FirebaseCrashlytics.ifNotExpectedRecordException(throwable: Throwable, tag: String) {
    if (throwable is CancellationException || throwable is IOException) {
        return
    }
    log(tag)
    recordException(throwable)
}
