package settings

class BrowserOptions(val showTitle: Boolean)
