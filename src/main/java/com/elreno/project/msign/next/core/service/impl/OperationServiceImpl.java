/*
 * Keeps every operation in a lazily created singleton, in a concurrent map keyed by UUID, plus one
 * shared pointer to the current operation stored as a UUID string. createAndSaveOperation builds
 * an Operation carrying the device type and slot and stores it under the UUID the Operation
 * reports. The current pointer is a single field for all callers: setCurrentOperation replaces it
 * and getCurrentOperation parses it and looks it up, so a set must come before any get.
 */
package com.elreno.project.msign.next.core.service.impl;

import com.elreno.project.msign.next.common.local.model.DeviceType;
import com.elreno.project.msign.next.core.model.Operation;
import com.elreno.project.msign.next.core.service.OperationService;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of operation service interface.
 */
public class OperationServiceImpl implements OperationService {

  private static final Logger LOGGER = LoggerFactory.getLogger(OperationServiceImpl.class);
  private static OperationServiceImpl operationServiceImpl;
  /**
   * Concurrent map, so saves, lookups and deletes need no class lock.
   */
  private Map<UUID, Operation> operationMap = new ConcurrentHashMap<>();
  /**
   * Only one operation can be current at a time; a later set replaces an earlier one.
   */
  private String uuidCurrentOperation;

  private OperationServiceImpl() {
  }

  /**
   * Loads operation service instance
   *
   * <p>Lazy load of singleton class
   *
   * @return OperationServiceImpl instance
   */
  public synchronized static OperationServiceImpl getOperationServiceImpl() {
    if (operationServiceImpl == null) {
      LOGGER.info("Init OperationService");
      operationServiceImpl = new OperationServiceImpl();
    }
    return operationServiceImpl;
  }

  @Override
  public Operation createAndSaveOperation(DeviceType deviceType, Integer slot) {
    LOGGER.info("@createAndSaveOperation method called");
    Operation operation = createNewOperation(deviceType, slot);
    saveOperation(operation);
    return operation;

  }

  @Override
  public Operation getOperationByUUID(UUID uuid) {
    LOGGER.debug("Get operation by UUID {}", uuid);
    return operationMap.get(uuid);
  }

  @Override
  public synchronized void setCurrentOperation(String uuidCurrentOperation) {
    LOGGER.debug("Set current operation UUID {}", uuidCurrentOperation);
    this.uuidCurrentOperation = uuidCurrentOperation;
  }

  @Override
  public synchronized Operation getCurrentOperation() {
    LOGGER.debug("Get current operation with UUID {}", uuidCurrentOperation);
    // UUID.fromString throws if no operation was set or the string is malformed. A UUID that was
    // deleted from the map gives null.
    return operationMap.get(UUID.fromString(uuidCurrentOperation));
  }

  @Override
  public void deleteOperation(UUID uuid) {
    LOGGER.debug("Delete operation with UUID {}", uuid);
    // Removing an unknown UUID does nothing, and the current pointer is left unchanged even if it
    // names this operation.
    operationMap.remove(uuid);
  }

  @Override
  public Collection<Operation> getAllOperations() {
    // Returns the map's live values view, so later saves and deletes show through it.
    return operationMap.values();
  }

  private Operation createNewOperation(DeviceType deviceType, Integer slot) {
    // The UUID is read from the new Operation itself, and saveOperation uses that value as the map
    // key.
    Operation operation = new Operation();
    operation.setDeviceType(deviceType);
    operation.setSlot(slot);
    LOGGER.debug("Create new operation: {}. DeviceType - {}. Slot - {}", operation.getUuid(), operation
        .getDeviceType(), operation.getSlot());
    return operation;
  }

  private void saveOperation(Operation operation) {
    LOGGER.info("Save operation with uuid {}", operation.getUuid());
    operationMap.put(operation.getUuid(), operation);
  }

}
