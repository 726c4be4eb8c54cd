package app.core.permission

/**
 * 权限请求的回调函数
 */
interface PermissionCallback {

    /**
     * 授权成功,用户必须授权所有请求的权限,否则不会回调该方法
     */
    fun onGranted(permissions: Array<String>)

    /**
     * 授权被拒绝
     */
    fun onDenied(permissions: Array<String>)

    /**
     * 授权失败或请求发生异常
     */
    fun onFailed(permissions: Array<String>)

}
