package app.livetv

/** The part of the guide that has the focus: the category tabs or the programme grid. */
enum class GuideZone { PESTANAS, REJILLA }
