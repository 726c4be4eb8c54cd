/*
 * Empty Serializable event class; it carries no fields, only its type.
 */
package app.clean.model

import java.io.Serializable

class UpdateFlagChangedEvent : Serializable
