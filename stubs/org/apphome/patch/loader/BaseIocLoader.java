/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.patch.loader;

import org.apphome.core.service.AbstractService;
import org.nutz.ioc.IocLoading;
import org.nutz.ioc.Iocs;
import org.nutz.ioc.ObjectLoadException;
import org.nutz.ioc.loader.annotation.AnnotationIocLoader;
import org.nutz.ioc.meta.IocField;
import org.nutz.ioc.meta.IocObject;

/**
 * The @IocBean classes of the given packages; every service gets the bean "dao" injected.
 */
public class BaseIocLoader extends AnnotationIocLoader {

	public BaseIocLoader(String[] packages) {
		super(packages);
	}

	@Override
	public IocObject load(IocLoading loading, String name) throws ObjectLoadException {
		IocObject iocObject = super.load(loading, name);
		if (AbstractService.class.isAssignableFrom(iocObject.getType()) && !iocObject.hasField("dao")) {
			IocField field = new IocField();
			field.setName("dao");
			field.setValue(Iocs.convert("refer:dao", true));
			iocObject.addField(field);
		}
		return iocObject;
	}
}
