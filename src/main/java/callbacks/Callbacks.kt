package callbacks

typealias ResultCallback = (Any?) -> Any?
typealias CloseCallback = (Any?) -> Any?
typealias BrowserListener = () -> Any?
