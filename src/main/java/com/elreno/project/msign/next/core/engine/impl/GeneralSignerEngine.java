/*
 * Base for signer engines that gives subclasses the shared message resolver service and the signer
 * engine utility. The resolver maps exceptions and success to result statuses, and the utility
 * builds error result lists. Both are fetched once, from their static accessors, when a subclass
 * is constructed.
 */
package com.elreno.project.msign.next.core.engine.impl;

import com.elreno.components.commonmessageresolver.exception.CommonMessageResolverGeneralException;
import com.elreno.project.msign.next.core.engine.SignerEngine;
import com.elreno.project.msign.next.core.service.CommonMessageResolverService;
import com.elreno.project.msign.next.core.service.impl.CommonMessageResolverServiceImpl;
import com.elreno.project.msign.next.core.util.SignerEngineUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GeneralSignerEngine implements SignerEngine {

   private static final Logger LOGGER = LoggerFactory.getLogger(GeneralSignerEngine.class);

   protected CommonMessageResolverService commonMessageResolverService;

   protected SignerEngineUtil signerEngineUtil;

   protected GeneralSignerEngine() {
      // The utility is fetched only after the resolver lookup succeeds, so if the resolver throws,
      // only a warning is logged and both fields stay null.
      try {
         this.commonMessageResolverService = getCommonMessageResolverService();
         this.signerEngineUtil = getSignerEngineUtil();
      } catch (CommonMessageResolverGeneralException e) {
         LOGGER.warn("Can't load CommonMessageResolverService");
      }
   }

   private CommonMessageResolverService getCommonMessageResolverService() throws CommonMessageResolverGeneralException {
      return CommonMessageResolverServiceImpl.getCommonMessageResolverService();
   }

   private SignerEngineUtil getSignerEngineUtil() {
      return SignerEngineUtil.getSignerEngineUtil();
   }
}
