package intents

import android.content.Intent
import android.os.Bundle

/** A built Custom Tabs intent and its start animation. */
class TabIntent(val intent: Intent, val startAnimationBundle: Bundle?)
