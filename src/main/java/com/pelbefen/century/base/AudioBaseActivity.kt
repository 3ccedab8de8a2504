package com.pelbefen.century.base

/**
 * Base of the screens that stay attached to the audio service while they run (the main screen,
 * the equity and material screens), so the playing audio can be followed from them.
 * BaseMediaActivity does the connecting; the rest comes from BaseActivity.
 */
abstract class AudioBaseActivity : BaseMediaActivity()
