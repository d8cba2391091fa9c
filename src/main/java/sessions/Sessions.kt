package sessions

import colors.ColorParams

/** A Custom Tabs session and its colours. */
class Session(val colorParams: ColorParams?)

/** Sessions by browser package name. */
class SessionProvider(val sessions: Map<String, Session>)
