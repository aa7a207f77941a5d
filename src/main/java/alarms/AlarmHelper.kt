/*
 * Schedules and cancels one delayed-work alarm per GenerationalId through AlarmManager.
 * scheduleAlarm reuses the system id stored for that id as the PendingIntent request code, or
 * allocates a new one and stores it first. setAlarm and cancelAlarm build the same
 * SystemAlarmService intent and request code, so cancelAlarm can find the PendingIntent that
 * setAlarm registered. Alarms fire ACTION_DELAY_MET on that service.
 */
package alarms

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.work.impl.WorkDatabase
import androidx.work.impl.background.systemalarm.SystemAlarmService
import androidx.work.impl.model.SystemIdInfo
import java.util.concurrent.Callable
import u4.AnalyticsLogger
import model.GenerationalId
import util.LoadPhase

object AlarmHelper {

    const val DEFAULT_VALUE = 0

    init {
        AnalyticsLogger.tag("Alarms")
    }

    fun scheduleAlarm(
        context: Context,
        database: WorkDatabase,
        id: GenerationalId,
        alarmTime: Long
    ) {
        val dao = database.systemIdInfoDao()
        val systemIdInfo = dao.getSystemIdInfo(id)
        if (systemIdInfo != null) {
            val requestCode = systemIdInfo.systemId
            // With a stored id, the alarm still pending under that request code is cancelled
            // before the new time is set.
            cancelAlarm(context, id, requestCode)
            setAlarm(context, requestCode, id, alarmTime)
        } else {
            val idGenerator = LoadPhase(database, DEFAULT_VALUE)
            // A new request code comes from nextId() run inside runInTransaction. Its Long result
            // is narrowed to Int before it is stored alongside workSpecId and generation.
            val generatedId = database.runInTransaction(
                Callable { idGenerator.nextId() }
            ).toInt()
            dao.insertSystemIdInfo(
                SystemIdInfo(
                    id.workSpecId,
                    id.generation,
                    generatedId
                )
            )
            setAlarm(context, generatedId, id, alarmTime)
        }
    }

    private fun setAlarm(
        context: Context,
        requestCode: Int,
        id: GenerationalId,
        timeInMillis: Long
    ) {
        // If the AlarmManager lookup yields null, the PendingIntent is still built but no alarm is
        // set.
        val alarmManager = (context
            .getSystemService(Context.ALARM_SERVICE) as AlarmManager?)
        val intent = Intent(context, SystemAlarmService::class.java)
        // Intent matching compares action, component and request code but not extras, so this
        // action must stay identical to the one in cancelAlarm.
        intent.action = "ACTION_DELAY_MET"
        AlarmIntents.putGenerationalId(intent, id)
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's extras
        // instead of creating a second one.
        val pendingIntent = PendingIntent.getService(
            /* context = */ context,
            /* requestCode = */ requestCode,
            /* intent = */ intent,
            /* flags = */ PendingIntent.FLAG_UPDATE_CURRENT or
                PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager?.let {
            AlarmScheduler.set(
                /* manager = */ it,
                /* alarmType = */ DEFAULT_VALUE,
                /* triggerAtMillis = */ timeInMillis,
                /* operation = */ pendingIntent
            )
        }
    }

    fun cancelAlarm(
        context: Context,
        id: GenerationalId,
        requestCode: Int
    ) {
        val alarmManager = (context
            .getSystemService(Context.ALARM_SERVICE) as AlarmManager?)
        val intent = Intent(context, SystemAlarmService::class.java)
        intent.action = "ACTION_DELAY_MET"
        AlarmIntents.putGenerationalId(intent, id)
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, in which case there
        // is nothing to cancel.
        val pendingIntent = PendingIntent.getService(
            /* context = */ context,
            /* requestCode = */ requestCode,
            /* intent = */ intent,
            /* flags = */ PendingIntent.FLAG_NO_CREATE or
                PendingIntent.FLAG_IMMUTABLE
        )
        if (pendingIntent != null) {
            if (alarmManager != null) {
                AnalyticsLogger.get()
                id.toString()
                alarmManager.cancel(pendingIntent)
            }
        }
    }
}
