package callbacks

typealias ResultCallback = app.functions.Function1
typealias OpenCallback = app.functions.Function1
typealias BrowserListener = app.functions.Supplier
