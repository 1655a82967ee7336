package app.theme
