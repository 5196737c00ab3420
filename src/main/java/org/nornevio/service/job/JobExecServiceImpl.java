/*
 * Turns an encrypted job token into a queued job. executeJob decrypts and unmarshals the token,
 * loads and instantiates the named job class through the Guice injector, and finds that class's
 * single JobEntry method. It then builds positional arguments from the token's named parameters
 * and hands instance, arguments and token to the JobPool. Each argument is converted to its
 * parameter's type by enum lookup or a JSON round trip through the Marshaller. Any failure along
 * the way is logged and rethrown as JobExecutionException.
 */
package org.nornevio.service.job;

import com.google.inject.Inject;
import com.google.inject.Injector;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.nornevio.core.ClassPathAnalyser;
import org.nornevio.core.annotation.JobEntry;
import org.nornevio.core.job.token.JobToken;
import org.nornevio.logging.meta.Level;
import org.nornevio.logging.impl.LogManager;
import org.nornevio.logging.logger.Logger;
import org.nornevio.marshaller.DescriptorType;
import org.nornevio.marshaller.Marshaller;
import org.nornevio.service.crypto.ContentCrypto;
import org.nornevio.service.exception.InvocationException;
import org.nornevio.service.job.pool.JobPool;

public class JobExecServiceImpl implements JobExecService {

	@Inject
	private Injector injector;

	private JobPool pool;

	private Logger logger;

	protected JobExecServiceImpl(){}
	
	@Inject
	protected JobExecServiceImpl(LogManager logManager){
		
		this.logger = logManager.getRootLogger();
	}

	@Override
	public void executeJob(String token) {
		
		try {
		JobToken jobToken = decryptToken(token);
		// When unmarshalling yields null, nothing is submitted and the call returns normally.
		if(jobToken != null){
			Class<?> jobClazz = Class.forName(jobToken.getJobClassName());
			Object jobClassObject = injector.getInstance(jobClazz);
			Method method = getMethod(jobClazz);
			List<Object> params = getParameters(method,jobToken.getParameters());

			logger.withLevel(Level.FINE).withMessage("Token submitted for execution :"+jobToken.getGuid());
			getPool().submitJob(jobClassObject, params.toArray(), jobToken);
		}
		}catch(Exception e){
			logger.withLevel(Level.SEVERE).withMessage("Exception occured in "+getClass().getCanonicalName()+"::executeJob() ").withMeta("Exception", e).log();
			// Checked failures, such as ClassNotFoundException for an unknown class name, are
			// wrapped here, so executeJob declares no exceptions.
			throw new JobExecutionException(e);
		}
	}

	/**
	 * Zero or several JobEntry methods both throw, so a job class must carry exactly one.
	 */
	private Method getMethod(Class<?> jobClazz) {
		
		List<Method> methods = injector.getInstance(ClassPathAnalyser.class).getAnnotatedMethods(jobClazz, JobEntry.class);
		
		if(methods.isEmpty()){
			throw new InvocationException("Method must have "+JobEntry.class.getName() + " annotation for execution.");
		}else if(methods.size() > 1){
			throw new InvocationException("Found more than one method with " + JobEntry.class.getName() + " annotation.");
		}
		return methods.get(0);
	}

	private List<Object> getParameters(Method method, Map<String, Serializable> userParameters) {
		
		List<Object> paramsToReturn = new ArrayList<Object>();
		Parameter[] methodParameters = method.getParameters();
		for(Parameter methodParam : methodParameters){
			
			// Reflected names match the token's keys only when the class keeps parameter names;
			// otherwise they read arg0, arg1 and every slot gets null.
			String name = methodParam.getName();
			
			Object value = userParameters.get(name);
			if(value != null){
				Class<?> typeClazz = methodParam.getType();
				value = convertToType(typeClazz, value);
				paramsToReturn.add(value);
			}
			else{
				// Null keeps each argument at its parameter's index when the token lacks that key.
				paramsToReturn.add(null);
			}
		}
		return paramsToReturn;
	}
	
	private Object convertToType(Class<?> typeClazz, Object value){
		
		// An int parameter with an Integer value is not assignable, so it takes the JSON path: 5
		// becomes "5" and is read back as int.
		if(!typeClazz.isAssignableFrom(value.getClass())){
			Marshaller marshaller = injector.getInstance(Marshaller.class);
			String stringVal;
			if(value instanceof String){
				stringVal = (String)value;
				if(typeClazz.isEnum()){
					// An unknown constant name throws IllegalArgumentException; clearing stringVal
					// skips the JSON step.
					value = Enum.valueOf((Class<Enum>) typeClazz, stringVal);
					stringVal = null;
				}
			}else {
				stringVal = marshaller.marshall(value, DescriptorType.JSON);
			}
			if(stringVal != null){
				value = marshaller.unmarshall(stringVal, typeClazz, DescriptorType.JSON);
			}
		}
		return value;
	}
	

	private JobToken decryptToken(String token) {
		
		String tokenJson = new ContentCrypto().decrypt(token);
		JobToken jobToken = injector.getInstance(Marshaller.class).unmarshall(tokenJson,JobToken.class,DescriptorType.JSON);
		return jobToken;
	}

	public JobPool getPool() {
		return pool;
	}
	
	@Inject
	public void setPool(JobPool pool) {
		this.pool = pool;
	}

}
