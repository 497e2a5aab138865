/*
 * Answers GET by loading the devices, mapping them to DeviceDto through DeviceToDeviceDtoMapper,
 * and writing the list as JSON with status 200. If devices cannot be initialized, it writes a
 * LocalResultStatus resolved from a message key instead, with status 500. The constructor obtains
 * the collaborators once from static accessors.
 */
package com.elreno.project.msign.next.sign.web.servlets;

import com.google.gson.Gson;
import com.elreno.components.commonmessageresolver.exception.CommonMessageResolverGeneralException;
import com.elreno.components.mlocal.web.server.anotation.MRestController;
import com.elreno.project.msign.next.common.local.model.LocalResultStatus;
import com.elreno.project.msign.next.common.web.servlets.GeneralMNextHttpServlet;
import com.elreno.project.msign.next.common.web.util.GsonBuilder;
import com.elreno.project.msign.next.core.exception.DevicesInitException;
import com.elreno.project.msign.next.core.model.Device;
import com.elreno.project.msign.next.core.service.CommonMessageResolverService;
import com.elreno.project.msign.next.core.service.DeviceService;
import com.elreno.project.msign.next.core.service.impl.CommonMessageResolverServiceImpl;
import com.elreno.project.msign.next.core.service.impl.DeviceServiceImpl;
import com.elreno.project.msign.next.sign.web.dto.DeviceDto;
import com.elreno.project.msign.next.sign.web.mapper.DeviceToDeviceDtoMapper;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@MRestController("/msign/next/get/devices")
public class GetDevicesHttpServlet extends GeneralMNextHttpServlet {

  private static final Logger LOGGER = LoggerFactory.getLogger(GetDevicesHttpServlet.class);

  private final DeviceService deviceService;

  private final DeviceToDeviceDtoMapper deviceToDeviceDtoMapper;

  private final Gson gson;

  private final CommonMessageResolverService commonMessageResolverService;

  /**
   * Construction fails if the message resolver accessor throws
   * CommonMessageResolverGeneralException.
   */
  public GetDevicesHttpServlet() throws CommonMessageResolverGeneralException {
    this.deviceService = getDeviceService();
    this.deviceToDeviceDtoMapper = getDeviceToDeviceDtoMapper();
    this.gson = getGson();
    this.commonMessageResolverService = getCommonMessageResolver();
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    super.doGet(req, resp);
    LOGGER.info("@GetDevicesHttpServlet called");
    List<Device> devices;
    try {
      LOGGER.debug("Get available devices");
      // Here the list returned by loadDevices is the response payload, unlike the certificate
      // servlet, which calls it only for its effect.
      devices = deviceService.loadDevices();
    } catch (DevicesInitException error) {
      LOGGER.error("Wasn't able to init devices. Error - {}", error.getMessage());
      LocalResultStatus localResultStatus = commonMessageResolverService
          .getLocalResultStatus("msign.next.device.were.not.init.error", error);
      resp.getWriter().write(gson.toJson(localResultStatus));
      resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return;
    }
    LOGGER.debug("Convert cert devices to DTO");
    // The owner is filled only for CC_PTEID and CC_PKCS11 devices; other types keep no owner in
    // the output.
    List<DeviceDto> deviceDtos = deviceToDeviceDtoMapper.toDTOs(devices);
    String certificateDevicesJSON = gson.toJson(deviceDtos);
    // The device count comes from the unmapped list. It equals the DTO count because toDTOs adds
    // exactly one entry per device.
    LOGGER.info("Get devices. Were loaded {} devices. Converted to JSON - ({})", devices.size(), certificateDevicesJSON);
    resp.getWriter().write(certificateDevicesJSON);
    resp.setStatus(HttpServletResponse.SC_OK);
  }

  private DeviceService getDeviceService(){
    return DeviceServiceImpl.getDeviceServiceImpl();
  }

  private DeviceToDeviceDtoMapper getDeviceToDeviceDtoMapper(){
    return DeviceToDeviceDtoMapper.getDeviceToDeviceDtoMapper();
  }

  private Gson getGson(){
    return GsonBuilder.getGsonBuilder().getGson();
  }

  private CommonMessageResolverService getCommonMessageResolver() throws CommonMessageResolverGeneralException {
    return CommonMessageResolverServiceImpl.getCommonMessageResolverService();
  }

}
