/*
 * Pairs a required type code with a required call message entity, and neither has a default.
 */
package com.torvovex.secretplanetandroid.event

import com.torvovex.secretplanetandroid.service.CallPhoneMessageEntity

class CllPhoneEvent(var type: Int, var entity: CallPhoneMessageEntity)
