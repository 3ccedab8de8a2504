package com.pelbefen.century.fragment

/**
 * Given to the chat event runnables (kick, relogin, clear chat, speak...) so that, run on the main
 * thread, they reach the discussion fragment whose chat they change.
 */
class AcceptEventMessageListener(val fragment: LiveDiscussionFragment)
