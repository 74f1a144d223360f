package events

import android.content.Context

/** Something that happened to the browser with this id. */
open class BrowserEvent(val browserId: String)

/** The custom tabs controller's ready and destroyed actions. */
class CustomTabsEvent(browserId: String, val action: String, val context: Context) : BrowserEvent(browserId)

class PageLoadedEvent(browserId: String) : BrowserEvent(browserId)

class BrowserFinishedEvent(browserId: String) : BrowserEvent(browserId)
