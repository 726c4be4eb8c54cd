package app.clean.master.core.common.event

/**
 * Posted when a screen needs the storage permission that is missing; the home page answers it with
 * the permission dialog.
 */
class StoragePermissionEvent
