package app.ui2;
