/*
 * Parses the junk rule list from a raw JSON resource on first request and keeps it in memory for
 * every later call.
 */
package app.junk.scan

import android.content.Context
import app.clean.model2.JunkRule
import g.h.a.d.json.DoubleAdapter
import g.h.a.d.json.FloatAdapter
import g.h.a.d.json.IntegerAdapter
import g.h.a.d.json.LongAdapter
import app.resource.AppResources
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.zalnevan.clean.master.R

object JunkRuleCache {
    /**
     * Null until the first load succeeds, and never reset afterwards.
     */
    private var rules: List<JunkRule>? = null

    /**
     * Synchronized so concurrent first calls parse the resource only once; an exception from
     * reading or parsing propagates and leaves rules null, so the next call tries again.
     */
    @Synchronized
    fun loadRules(context: Context): List<JunkRule> {
        rules?.let { return it }

        val json = AppResources.readRawText(context, R.raw.junk_rule_content)

        // Primitive numeric fields are read through these custom adapters instead of Gson's
        // defaults.
        val gson = GsonBuilder()
            .registerTypeAdapter(Int::class.javaPrimitiveType, IntegerAdapter())
            .registerTypeAdapter(Long::class.javaPrimitiveType, LongAdapter())
            .registerTypeAdapter(Float::class.javaPrimitiveType, FloatAdapter())
            .registerTypeAdapter(Double::class.javaPrimitiveType, DoubleAdapter())
            .create()

        val loaded = gson.fromJson<List<JunkRule>>(json, JunkRuleListTypeToken().type)
        rules = loaded
        return loaded
    }

    /**
     * The subclass captures the generic List<JunkRule> type so Gson builds JunkRule elements
     * rather than untyped maps.
     */
    private class JunkRuleListTypeToken : TypeToken<List<JunkRule>>()
}
