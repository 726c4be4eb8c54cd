package app.cleaner.core.modules.common.event

/**
 * Posted by NotificationCacheHolder once it has re-cached the active notifications.
 */
class NotificationUpdateEvent
