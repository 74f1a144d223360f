package callbacks

typealias ResultCallback = app.functions.Function1
typealias CloseCallback = app.functions.Function1
typealias BrowserListener = app.functions.Supplier
