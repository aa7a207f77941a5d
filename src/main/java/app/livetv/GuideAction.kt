package app.livetv

/** What a key press on the live TV screen asks the view model to do besides moving the focus. */
interface GuideAction
