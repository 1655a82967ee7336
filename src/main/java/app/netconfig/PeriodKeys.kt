package app.netconfig

/*---------------------Compound keys for different time periods-----------------------*/

fun periodKey(period: TimePeriod, prefix: String): String = "${prefix}:${period.name}"
