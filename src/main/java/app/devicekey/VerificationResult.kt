package app.devicekey

/** Verdict of a signature check: [VerificationSuccess] or a [Refusal] with its reason. */
sealed class VerificationResult

object VerificationSuccess : VerificationResult()
