/*
 * Stand-in for com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata of the maker's HiAI platform kit (data service):
 * the description of the entities that an upload or delete of the data service is about. Only the data-service
 * interface names it.
 */
package com.huawei.hiai.pdk.dataservice;

/**
 * The description of the entities an upload or delete is about.
 */
public class IdsEntitiesMetadata {
}
