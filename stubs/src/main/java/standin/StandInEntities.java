// Stand-in host: every non-player entity, one java.lang.reflect.Proxy over its EntityType's interface.
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Vector;

public final class StandInEntities {
    private StandInEntities() {
    }

    // Members the interfaces declare beyond these work as plain properties: getX/isX read what setX stored
    // (or the type's zero value), so new marker members need no host change.
    static final class State implements InvocationHandler {
        private final UUID id = UUID.randomUUID();
        private final StandInWorld world;
        private final EntityType type;
        private final Map<String, Object> properties = new ConcurrentHashMap<>();
        private volatile Location location;
        private volatile Vector velocity = new Vector(0, 0, 0);
        private volatile boolean valid = true;

        private State(StandInWorld world, Location location, EntityType type) {
            this.world = world;
            this.location = location;
            this.type = type;
            properties.put("Collidable", true);
        }

        void setProperty(String name, Object value) {
            properties.put(name, value);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            switch (name) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return id.hashCode();
                case "toString":
                    return type + "{" + id + " at " + location + "}";
                case "getUniqueId":
                    return id;
                case "getType":
                    return type;
                case "getWorld":
                    return world;
                case "getLocation":
                    return location.clone();
                case "getVelocity":
                    return new Vector(velocity.getX(), velocity.getY(), velocity.getZ());
                case "setVelocity":
                    Vector given = (Vector) args[0];
                    // The velocity is only stored and read back; nothing moves the entity by it,
                    // while on a server it moves the entity each tick.
                    velocity = new Vector(given.getX(), given.getY(), given.getZ());
                    return null;
                case "isValid":
                    return valid;
                case "isDead":
                    return !valid;
                default:
                    // Any other getter gives what its setter stored or the type's zero value, so a
                    // living entity's getHealth is 0.0 until setHealth is called, whereas a
                    // spawned entity on a server starts at its max health.
                    return property(method, args);
            }
        }

        private Object property(Method method, Object[] args) {
            String name = method.getName();
            if (name.startsWith("set") && args != null && args.length == 1) {
                if (args[0] == null) {
                    properties.remove(name.substring(3));
                } else {
                    properties.put(name.substring(3), args[0]);
                }
                return null;
            }
            String property = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : null;
            Object value = property == null ? null : properties.get(property);
            return value != null ? value : zero(method.getReturnType());
        }

        private static Object zero(Class<?> type) {
            if (type == boolean.class) {
                return false;
            }
            if (type == void.class || !type.isPrimitive()) {
                return null;
            }
            if (type == double.class) {
                return 0D;
            }
            if (type == float.class) {
                return 0F;
            }
            if (type == long.class) {
                return 0L;
            }
            return type == int.class ? 0 : type == short.class ? (short) 0 : type == byte.class ? (byte) 0 : (char) 0;
        }
    }

    static Entity create(StandInWorld world, Location location, EntityType type) {
        Class<? extends Entity> face = type.getEntityClass();
        return face.cast(Proxy.newProxyInstance(face.getClassLoader(), new Class<?>[]{face}, new State(world, location, type)));
    }

    static State state(Entity entity) {
        return (State) Proxy.getInvocationHandler(entity);
    }

    // Tests move entities with this; there is no physics to do it.
    public static void setLocation(Entity entity, Location location) {
        state(entity).location = location.clone();
    }
}
