/*
 * Formats a byte count for display as number text plus unit, trying GB, MB then KB; formatSizeText
 * joins the two with TextConcatenator.
 */
package app.clean.format

import util.TextConcatenator

object FileSizeFormatter {

    // 依次按 GB、MB、KB 尝试，返回数值文本和单位。
    fun formatSize(fileSize: Long): Pair<String, String> {
        val size = fileSize.toFloat()

        // 1. 先判断是不是超过GB
        var result = formatWithUnit(size / (1024 * 1024 * 1024), "GB")
        if (result != null) return result

        // 2. 判断是不是超过MB
        result = formatWithUnit(size / (1024 * 1024), "MB")
        if (result != null) return result

        // 3. 判断是不是KB
        val kb = size / 1024
        result = formatWithUnit(kb, "KB")
        if (result != null) return result

        // 4. 不足 1KB 时仍以 KB 显示小数
        // Plain digits: 1 byte is 0.0009765625 KB, which toString writes as 9.765625E-4.
        val formatStr = kb.toBigDecimal().toPlainString()
        // Sub-KB sizes keep four characters, e.g. 512 bytes gives "0.5" and 100 bytes gives
        // "0.09".
        val formatResultStr = if (formatStr.length > 4) {
            formatStr.substring(0, 4)
        } else {
            formatStr
        }

        return Pair(formatResultStr, "KB")
    }

    /**
     * Returns null when the value is below 1 so the caller tries the next smaller unit; from 100
     * up decimals are dropped, otherwise at most four characters stay, e.g. 12.3456 MB gives
     * "12.3".
     */
    fun formatWithUnit(size: Float, unit: String): Pair<String, String>? {
        if (size.toInt() <= 0) return null

        val formatResultStr = if (size.toInt() >= 100) {
            size.toInt().toString()
        } else {
            val formatStr = size.toString()
            if (formatStr.length > 4) formatStr.substring(0, 4) else formatStr
        }

        return Pair(formatResultStr, unit)
    }

    fun formatSizeText(size: Long): String {
        val (numberText, unitText) = formatSize(size)
        return TextConcatenator.concat(numberText, unitText)
    }
}
