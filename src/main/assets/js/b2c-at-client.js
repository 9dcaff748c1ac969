/*
 * The page side of the app's bridge. The app registers its bridge object as window.BCJS, whose
 * callNative(action, params) takes an action name (authenticate, logout, startSimplePage,
 * download, startChapterList, ...) and the parameters as a JSON object of strings. A store page
 * calls b2c.call(action, params) with a plain object; the app calls back the page functions
 * addContact(token, contacts) and clearSessionStorage().
 */
(function (window) {
    window.b2c = {
        call: function (action, params) {
            if (window.BCJS) {
                window.BCJS.callNative(action, JSON.stringify(params || {}));
            }
        }
    };
    if (typeof window.clearSessionStorage != "function") {
        window.clearSessionStorage = function () {
            if (window.sessionStorage) {
                window.sessionStorage.clear();
            }
        };
    }
})(window);
